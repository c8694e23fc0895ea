/*
 * Holds one crew member's data. The five-argument constructor is the one the slider activity fills
 * from the local crew table. The eight-argument constructor takes a list of ranks and durations
 * plus vessel type and duration in place of a single rank. Each constructor leaves the other's
 * extra fields null.
 */
package com.dravotro.v1;

import helperClass.NameValueModel;

import java.util.List;

public class CrewListModel {
    private String Crew_Id;
    private String Name;
    private String Rank;
    private String Nationality;
    private String ImageName;

    /**
     * These four fields are set only by the eight-argument constructor or by their setters.
     */
    private List<NameValueModel> RankList;
    private List<NameValueModel> DurationList;
    private String VesselType;
    private String VesselDuration;

    public CrewListModel(){}

    /**
     * Leaves RankList, DurationList, VesselType and VesselDuration null.
     */
    public CrewListModel(String Crew_Id, String Name, String Rank, String Nationality, String ImageName) {
        this.Crew_Id = Crew_Id;
        this.Name = Name;
        this.Rank = Rank;
        this.Nationality = Nationality;
        this.ImageName = ImageName;
    }

    /**
     * Takes RankList instead of a single rank, so getRank returns null unless setRank is called.
     */
    public CrewListModel(String Crew_Id, String Name, List<NameValueModel> RankList, String Nationality, String ImageName, List<NameValueModel> DurationList, String VesselType, String VesselDuration) {
        this.Crew_Id = Crew_Id;
        this.Name = Name;
        this.RankList = RankList;
        this.Nationality = Nationality;
        this.ImageName = ImageName;
        this.DurationList = DurationList;
        this.VesselType = VesselType;
        this.VesselDuration = VesselDuration;
    }

    /**
     * Kept as a string. CrewDetailsSliderActivity parses it as an int, so it must hold digits
     * there.
     */
    public String getCrew_Id() {
        return Crew_Id;
    }

    public void setCrew_Id(String crewId) {
        this.Crew_Id = crewId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getRank() {
        return Rank;
    }

    public void setRank(String rank) {
        Rank = rank;
    }

    public String getNationality() {
        return Nationality;
    }

    public void setNationality(String nationality) {
        Nationality = nationality;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
    }

    public List<NameValueModel> getRankList() {
        return RankList;
    }

    public void setRankList(List<NameValueModel> rankList) {
        RankList = rankList;
    }

    public List<NameValueModel> getDurationList() {
        return DurationList;
    }

    public void setDurationList(List<NameValueModel> durationList) {
        DurationList = durationList;
    }

    public String getVesselType() {
        return VesselType;
    }

    public void setVesselType(String vesselType) {
        VesselType = vesselType;
    }

    public String getVesselDuration() {
        return VesselDuration;
    }

    public void setVesselDuration(String vesselDuration) {
        VesselDuration = vesselDuration;
    }
}

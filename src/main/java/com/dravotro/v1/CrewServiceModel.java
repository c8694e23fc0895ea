/*
 * Holds one crew service record as nine text fields: crew id, company, rank, vessel name and
 * sub-type, duration, title, a title flag and a category. It is filled either by the full
 * constructor or by the no-argument constructor followed by setters, and read back through the
 * matching getters. Nothing is validated, parsed or converted, so every value comes out exactly as
 * it went in, including Duration and IsTitle, which are kept as plain text.
 */
package com.dravotro.v1;

public class CrewServiceModel {
    private String  Crew_Id;
    private String Company;
    private String Rank_Name;
    private String Vessel_Name;
    private String Vessel_Sub_Type;
    private String Duration;
    private String Title;
    private String IsTitle;
    private String Category;

    /**
     * Leaves every field null until its setter is called, so any getter may return null on an
     * object built this way.
     */
    public CrewServiceModel() {
    }

    /**
     * All nine parameters are Strings, so the compiler cannot catch arguments passed in the wrong
     * order. Callers must keep this order: id, company, rank, vessel name, sub-type, duration,
     * title, flag, category.
     */
    public CrewServiceModel(String crew_Id, String company, String rank_Name,
                            String vessel_Name, String vessel_Sub_Type,
                            String duration, String title, String IsTitle, String category) {
        this.Crew_Id = crew_Id;
        this.Company = company;
        this.Rank_Name = rank_Name;
        this.Vessel_Name = vessel_Name;
        this.Vessel_Sub_Type = vessel_Sub_Type;
        this.Duration = duration;
        this.Title = title;
        this.IsTitle = IsTitle;
        this.Category = category;
    }

    public String getCrew_Id() {
        return Crew_Id;
    }

    public void setCrew_Id(String crew_Id) {
        Crew_Id = crew_Id;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String company) {
        Company = company;
    }

    public String getRank_Name() {
        return Rank_Name;
    }

    public void setRank_Name(String rank_Name) {
        Rank_Name = rank_Name;
    }

    public String getVessel_Name() {
        return Vessel_Name;
    }

    public void setVessel_Name(String vessel_Name) {
        Vessel_Name = vessel_Name;
    }

    public String getVessel_Sub_Type() {
        return Vessel_Sub_Type;
    }

    public void setVessel_Sub_Type(String vessel_Sub_Type) {
        Vessel_Sub_Type = vessel_Sub_Type;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getTitle(){
        return Title;
    }

    public void setTitle(String title){
        this.Title = title;
    }

    public String getIsTitle() {
        return IsTitle;
    }

    public void setIsTitle(String isTitle) {
        IsTitle = isTitle;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }
}

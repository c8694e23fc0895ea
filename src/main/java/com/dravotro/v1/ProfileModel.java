/*
 * Holds a user's id, name and image URL, and its context constructors also write profile details
 * into SessionManager. The three-argument constructor only stores values. The full constructor
 * also saves the owner id, the owner name looked up in HomeDBHelper, the numeric user id, the user
 * name and an image path. The two-argument constructor changes only the owner.
 */
package com.dravotro.v1;

import android.content.Context;

import helperClass.CommonFunctions;
import helperClass.SessionManager;

import sqlHelper.HomeDBHelper;

public class ProfileModel {
    private String Id;
    private String Name;
    private String Image_Url;
    private SessionManager session;
    private CommonFunctions common;

    public ProfileModel() {

    }

    public ProfileModel(String Id, String Name, String Image) {
        this.Id = Id;
        this.Name = Name;
        this.Image_Url = Image;
    }

    public ProfileModel(Context context, String Id, String Name, String Image, String ownerID) {
        session = new SessionManager(context);
        common = new CommonFunctions(context);
        HomeDBHelper homeDBHelper = new HomeDBHelper(context);

        this.Id = Id;
        this.Name = Name;
        this.Image_Url = Image;

        //Setting up the Session Data...
        session.setOwnerID(ownerID);
        session.setOwnerName(homeDBHelper.getOwnerName(ownerID));
        // Integer.parseInt turns "12" into 12 but throws on a non-numeric or null id, and this
        // call sits outside the try below.
        session.setUserID(Integer.parseInt(Id));
        session.setUserName(Name);

        try {
            // A null Image throws inside the try and, like any failure from setProfileImage,
            // leaves an empty image path; the literal text null also counts as no image.
            if (!Image.matches("") && !Image.equals("null"))
                session.setUserImagePath(common.setProfileImage(Image));
            else
                session.setUserImagePath("");
        } catch (Exception e) {
            session.setUserImagePath("");
        }
    }

    //Update Ownership
    public ProfileModel(Context context, String ownerID) {
        session = new SessionManager(context);
        common = new CommonFunctions(context);
        HomeDBHelper homeDBHelper = new HomeDBHelper(context);

        //Setting up the Session Data...
        session.setOwnerID(ownerID);
        session.setOwnerName(homeDBHelper.getOwnerName(ownerID));

    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getImage_Url() {
        return Image_Url;
    }

    public void setImage_Url(String Image) {
        this.Image_Url = Image;
    }
}

/*
 * Plain holder for a user's profile: nine text fields filled through the constructor or the
 * setters, plus an integer premium value that only SetPremium changes. Getters return the stored
 * values unchanged, except GetName, which joins first and last name.
 */
package com.dorvotor.rer.shortcasesinmedicine.fndbas.objects;

public class User {

    private String firstname;
    private String lastname;
    private String gender;
    private String country;
    private String profession;
    private String university;
    private String email;
    private String mobile;
    private String hash;
    /**
     * Defaults to 0 until SetPremium is called; neither constructor sets it.
     */
    private int premium;

    /**
     * Leaves every field null and premium at 0, for filling through the setters.
     */
    public User() {
    }

    public User(String firstname,
                String lastname,
                String gender,
                String country,
                String profession,
                String university,
                String email,
                String mobile,
                String hash) {

        // Arguments run from firstname to mobile, then hash; swapping two string arguments still
        // compiles, so callers must keep this order.
        this.hash = hash;
        this.firstname = firstname;
        this.lastname = lastname;
        this.gender = gender;
        this.country = country;
        this.profession = profession;
        this.university = university;
        this.email = email;
        this.mobile = mobile;
    }

    public String GetFirstName() {
        return this.firstname;
    }

    public String GetLastName() {
        return this.lastname;
    }

    /**
     * Joins the parts with one space, e.g. "A" and "B" give "A B"; a null part is written as the
     * text null.
     */
    public String GetName() {
        return this.firstname + " " + this.lastname;
    }

    public String GetGender() {
        return this.gender;
    }

    public String GetCountry() {
        return this.country;
    }

    public String GetProfession() {
        return this.profession;
    }

    public String GetUniversity() {
        return this.university;
    }

    public String GetEmail() {
        return this.email;
    }

    public String GetMobile() {
        return this.mobile;
    }

    public String GetHash() {
        return this.hash;
    }

    public int GetPremium() {
        return this.premium;
    }

    public void SetFirstName(String value) {
        this.firstname = value;
    }

    public void SetLastName(String value) {
        this.lastname = value;
    }

    public void SetGender(String value) {
        this.gender = value;
    }

    public void SetCountry(String value) {
        this.country = value;
    }

    public void SetProfession(String value) {
        this.profession = value;
    }

    public void SetUniversity(String value) {
        this.university = value;
    }

    public void SetEmail(String value) {
        this.email = value;
    }

    public void SetMobile(String value) {
        this.mobile = value;
    }

    /**
     * Sets the same field as the hash argument of the full constructor.
     */
    public void SetHASH(String value) {
        this.hash = value;
    }

    public void SetPremium(int value) {
        this.premium = value;
    }
}

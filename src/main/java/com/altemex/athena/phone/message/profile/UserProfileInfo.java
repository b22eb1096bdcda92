/*
 * Plain holder of eight user profile strings: nickname, sex, birthday, constellation, occupation,
 * education, city and work address. Each getter and setter stores and returns the value unchanged
 * with no format check, so every value stays in whatever text form the caller supplied.
 */
package com.altemex.athena.phone.message.profile;

/**
 * The user's profile as the robot keeps it.
 */
public class UserProfileInfo {
    private String nickName;
    private String sex;
    /**
     * The birthday is free text; nothing here parses it as a date.
     */
    private String birthday;
    private String constellation;
    private String occupation;
    private String education;
    private String city;
    private String workAddress;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }
}

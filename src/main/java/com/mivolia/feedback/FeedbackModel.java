/*
 * Plain data holder for one submission, filled by FeedbackFragment and sent as the PUT body;
 * rating is null without stars.
 */
package com.mivolia.feedback;

public class FeedbackModel {
    public String app_name;
    public String app_version;

    public int operating_system_version;
    public String operating_system;

    public String category;
    public Integer rating;
    public String feedback;

    public String email;
    public boolean contact;

    public String model;
    public String manufacturer;
    public boolean wifi;
}

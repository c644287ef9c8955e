/*
 * Plain data holder with no logic, where every field, including the counts and the coordinate, is
 * kept as a String.
 */
package com.altavik.app.banyuereading.Base;

/**
 * 一次预约过的站点（utils.LocalDataHelper 存在本机）
 */
public class AppointmentHistory {

    public String site_id;
    public String site_no;
    public String site_name;
    public String site_address;
    public String coordinate;
    public String book_num;
    public String count;
    public String insert_time;
}

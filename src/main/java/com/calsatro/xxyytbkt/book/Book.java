/*
 * A plain bean for one course book. Private fields have getter and setter pairs, while the public
 * fields carry the cover URL base, the service contacts and the per-module flags.
 * BookDetailActivity stores it as JSON after setting only id, name, grade and semester, so the
 * other fields keep their defaults there.
 */
package com.calsatro.xxyytbkt.book;

/**
 * A course book, from the server's book rows or the stored JSON of the current book.
 */
public class Book {

    /**
     * Kept as a string; MyApplication parses the stored book id into an int and uses 0 when it is
     * not a number.
     */
    private String id;
    private String classroom_book_id;
    private String name;
    private String grade;
    private String semester;
    private String publisher;
    private String photo;
    /**
     * Prices are strings, so any arithmetic on them needs parsing first.
     */
    private String price;
    private String sale_price;
    private String ad_info;
    private String detail;
    private String wx_appid;
    private String wx_appsecret;
    private String status;
    private String sort_order;
    private String tongbu_modules;
    private String photo_;
    private String grade_;
    private String semester_;
    private String publisher_;
    /**
     * A boolean, unlike status, which stays a string.
     */
    private boolean active;

    /** The cover's base URL; it holds a query string, "&filename=" + photo is appended. */
    public String photourl;
    /**
     * Public with a getter but no setter, so it is written through the field.
     */
    public String contact;
    /** The stored user's service contact (classroom_books), shown before contact when set. */
    public String contact2;
    /** Module flags: a positive value shows the module. */
    public String has_textbook = "0";
    public String has_diandu = "0";
    public String has_exer = "0";
    public String has_spoken = "0";
    public String has_notes = "0";
    /**
     * These module flags are ints, unlike the string flags above, so a positive check needs no
     * parsing.
     */
    public int has_video;
    public int has_song;
    public int has_gh;
    public int has_kwjj;
    public int has_jx;
    public int has_word;

    /**
     * The contact getters return the public fields unchanged, so null passes through.
     */
    public String getContact() {
        return contact;
    }

    public String getContact2() {
        return contact2;
    }

    public String getId() {
        return id;
    }

    /**
     * The accessors below neither check nor convert, so null and empty values pass through as
     * given.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getClassroom_book_id() {
        return classroom_book_id;
    }

    public void setClassroom_book_id(String classroom_book_id) {
        this.classroom_book_id = classroom_book_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSale_price() {
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public String getAd_info() {
        return ad_info;
    }

    public void setAd_info(String ad_info) {
        this.ad_info = ad_info;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getWx_appid() {
        return wx_appid;
    }

    public void setWx_appid(String wx_appid) {
        this.wx_appid = wx_appid;
    }

    public String getWx_appsecret() {
        return wx_appsecret;
    }

    public void setWx_appsecret(String wx_appsecret) {
        this.wx_appsecret = wx_appsecret;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }

    public String getTongbu_modules() {
        return tongbu_modules;
    }

    public void setTongbu_modules(String tongbu_modules) {
        this.tongbu_modules = tongbu_modules;
    }

    public String getPhoto_() {
        return photo_;
    }

    public void setPhoto_(String photo_) {
        this.photo_ = photo_;
    }

    public String getGrade_() {
        return grade_;
    }

    public void setGrade_(String grade_) {
        this.grade_ = grade_;
    }

    public String getSemester_() {
        return semester_;
    }

    public void setSemester_(String semester_) {
        this.semester_ = semester_;
    }

    public String getPublisher_() {
        return publisher_;
    }

    public void setPublisher_(String publisher_) {
        this.publisher_ = publisher_;
    }

    /**
     * The boolean getter takes the is-prefix, isActive.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}

/*
 * UserInfo is a mutable holder for one account's profile, login, password reset and lock data,
 * with one getter and setter per field and a toString that prints them all. It declares no
 * constructor, so every field starts null until a setter fills it. Every value is a String, counts
 * and timestamps included, and no method parses, checks or derives anything.
 */
package com.veltarel.api.models;

/**
 * POJO to hold user data
 */
public class UserInfo {
    
    /**
     * Field names are snake_case while accessors are camelCase, so a getter maps to its field by
     * dropping underscores and capitalizing each following word, for example getLockExpiresAt
     * reads lock_expires_at.
     */
    private String lock_expires_at;
    /**
     * Token fields here (reset_password_token, unlock_token, auth_token) are plain strings with no
     * expiry check; expiry times sit in separate string fields such as
     * reset_password_token_expires_at.
     */
    private String reset_password_token;
    private String last_activity_at;
    private String unlock_token;
    private String status;
    private String reset_password_email_sent_at;
    /**
     * crypted_password and salt are stored as given; this class performs no hashing or comparison.
     */
    private String crypted_password;
    private String auth_token;
    /**
     * A count kept as text; a caller comparing it to a limit must parse it and handle null, since
     * it stays null until set.
     */
    private String failed_logins_count;
    private String last_login_from_ip_address;
    /**
     * last_login_at and last_logout_at are separate strings; which one is later can only be found
     * by parsing both.
     */
    private String last_login_at;
    /**
     * Links the user to a subscriber account only by this id string; no object reference is held.
     */
    private String subscriber_account_id;
    /**
     * id is a String here, unlike the int id in Video.
     */
    private String id;
    private String first_name;
    private String username;
    private String updated_at;
    private String email;
    private String last_name;
    private String role;
    private String created_at;
    private String active_episode;
    private String last_logout_at;
    private String reset_password_token_expires_at;
    private String salt;

    /**
     * Getters return the field as stored, null included; setters accept any value, null or empty,
     * with no format check.
     */
    public String getLockExpiresAt() {
        return lock_expires_at;
    }

    public void setLockExpiresAt(String lock_expires_at) {
        this.lock_expires_at = lock_expires_at;
    }

    public String getResetPasswordToken() {
        return reset_password_token;
    }

    public void setResetPasswordToken(String reset_password_token) {
        this.reset_password_token = reset_password_token;
    }

    public String getLastActivityAt() {
        return last_activity_at;
    }

    public void setLastActivityAt(String last_activity_at) {
        this.last_activity_at = last_activity_at;
    }

    public String getUnlockToken() {
        return unlock_token;
    }

    public void setUnlockToken(String unlock_token) {
        this.unlock_token = unlock_token;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResetPasswordEmailSentAt() {
        return reset_password_email_sent_at;
    }

    public void setResetPasswordEmailSentAt(String reset_password_email_sent_at) {
        this.reset_password_email_sent_at = reset_password_email_sent_at;
    }

    public String getCryptedPassword() {
        return crypted_password;
    }

    public void setCryptedPassword(String crypted_password) {
        this.crypted_password = crypted_password;
    }

    public String getAuthToken() {
        return auth_token;
    }

    public void setAuthToken(String auth_token) {
        this.auth_token = auth_token;
    }

    public String getFailedLoginsCount() {
        return failed_logins_count;
    }

    public void setFailedLoginsCount(String failed_logins_count) {
        this.failed_logins_count = failed_logins_count;
    }

    public String getLastLoginFromIpAddress() {
        return last_login_from_ip_address;
    }

    public void setLastLoginFromIpAddress(String last_login_from_ip_address) {
        this.last_login_from_ip_address = last_login_from_ip_address;
    }

    public String getLastLoginAt() {
        return last_login_at;
    }

    public void setLastLoginAt(String last_login_at) {
        this.last_login_at = last_login_at;
    }

    public String getSubscriberAccountId() {
        return subscriber_account_id;
    }

    public void setSubscriberAccountId(String subscriber_account_id) {
        this.subscriber_account_id = subscriber_account_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return first_name;
    }

    public void setFirstName(String first_name) {
        this.first_name = first_name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLastName() {
        return last_name;
    }

    public void setLastName(String last_name) {
        this.last_name = last_name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String created_at) {
        this.created_at = created_at;
    }

    /**
     * Returns the active episode as a String; nothing here ties it to a Video id, which is an int.
     */
    public String getActiveEpisode() {
        return active_episode;
    }

    public void setActiveEpisode(String active_episode) {
        this.active_episode = active_episode;
    }

    public String getLastLogoutAt() {
        return last_logout_at;
    }

    public void setLastLogoutAt(String last_logout_at) {
        this.last_logout_at = last_logout_at;
    }

    /**
     * Pairs with getResetPasswordToken; the two are set separately, so nothing keeps token and
     * expiry in step.
     */
    public String getResetPasswordTokenExpiresAt() {
        return reset_password_token_expires_at;
    }

    public void setResetPasswordTokenExpiresAt(String reset_password_token_expires_at) {
        this.reset_password_token_expires_at = reset_password_token_expires_at;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    /**
     * Builds the text by concatenation in field declaration order, all 24 fields including
     * auth_token, crypted_password and salt; a null field prints as the word null.
     */
    @Override
    public String toString() {
        return "UserInfo [" +
                        "lock_expires_at = " + lock_expires_at +
                        ", reset_password_token = " + reset_password_token +
                        ", last_activity_at = " + last_activity_at +
                        ", unlock_token = " + unlock_token +
                        ", status = " + status +
                        ", reset_password_email_sent_at = " + reset_password_email_sent_at +
                        ", crypted_password = " + crypted_password +
                        ", auth_token = " + auth_token +
                        ", failed_logins_count = " + failed_logins_count +
                        ", last_login_from_ip_address = " + last_login_from_ip_address +
                        ", last_login_at = " + last_login_at +
                        ", subscriber_account_id = " + subscriber_account_id +
                        ", id = " + id +
                        ", first_name = " + first_name +
                        ", username = " + username +
                        ", updated_at = " + updated_at +
                        ", email = " + email +
                        ", last_name = " + last_name +
                        ", role = " + role +
                        ", created_at = " + created_at +
                        ", active_episode = " + active_episode +
                        ", last_logout_at = " + last_logout_at +
                        ", reset_password_token_expires_at = " + reset_password_token_expires_at +
                        ", salt = " + salt +
                "]";
    }
}

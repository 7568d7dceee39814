/*
 * Holds the signed-in user's profile, authentication states, bank-card flags, credit limit,
 * balance and payment fees as a mutable bean. SignInFragment builds one from the sign-in reply
 * with Gson, then sets loginName and password from the typed values before storing it and making
 * it the application's current user. Most fields have a getter and a setter; userId and zmf have
 * getters only, so their values come from the parsed reply.
 */
package com.galmetra.qmsd.function.entity;

/**
 * The signed-in user and the states of their authentications (AppConstants.AuthStatus ints).
 */
public class UserInfo {

    /**
     * Each auth state is a plain int that is stored and returned unchanged; no range is checked,
     * so any int in the reply is kept.
     */
    private int baseAuthState;

    private int schoolAuthState;

    private int videoAuthState;

    private int jdAuth;

    private int mtAuth;

    private int taoBaoAuth;

    private int qqAuth;

    private int callLogAuth;

    private int zmAuth;

    private int sfzAuth;

    private int zmfAuth;

    private int certificateAuthState;

    private int otherAuthState;

    /**
     * The bank-card and student flags are ints rather than booleans, and this class never
     * interprets them; callers compare them with the values they expect.
     */
    private int isAddBankCardPaied;

    private int isBankCardAdded;

    private int isStudent;

    private int educationFlag;

    /**
     * There is no setter, so userId only gets a value when the object is parsed.
     */
    private String userId;

    private String loginName;

    private String phone;

    private String qq;

    private String weChat;

    private String avatar;

    private String zmf;

    /**
     * Limit and balance are kept as doubles without conversion; a reply value of 1500 reads back
     * as 1500.0 when turned into a string.
     */
    private double limit;

    private double balance;

    /**
     * Built eagerly, so getFeeOfPay returns an object with every fee at 0.0 when the parsed reply
     * leaves feeOfPay out.
     */
    private FeeOfPay feeOfPay = new FeeOfPay();

    /**
     * SignInFragment fills this from the trimmed, typed password and stores it with the account
     * through AccountsPreference; any value from the reply is replaced.
     */
    private String password;

    public int getBaseAuthState() {
        return baseAuthState;
    }

    public void setBaseAuthState(int baseAuthState) {
        this.baseAuthState = baseAuthState;
    }

    public int getSchoolAuthState() {
        return schoolAuthState;
    }

    public void setSchoolAuthState(int schoolAuthState) {
        this.schoolAuthState = schoolAuthState;
    }

    public int getVideoAuthState() {
        return videoAuthState;
    }

    public void setVideoAuthState(int videoAuthState) {
        this.videoAuthState = videoAuthState;
    }

    public int getJdAuth() {
        return jdAuth;
    }

    public void setJdAuth(int jdAuth) {
        this.jdAuth = jdAuth;
    }

    public int getMtAuth() {
        return mtAuth;
    }

    public void setMtAuth(int mtAuth) {
        this.mtAuth = mtAuth;
    }

    public int getTaoBaoAuth() {
        return taoBaoAuth;
    }

    public void setTaoBaoAuth(int taoBaoAuth) {
        this.taoBaoAuth = taoBaoAuth;
    }

    public int getQqAuth() {
        return qqAuth;
    }

    public void setQqAuth(int qqAuth) {
        this.qqAuth = qqAuth;
    }

    public int getCallLogAuth() {
        return callLogAuth;
    }

    public void setCallLogAuth(int callLogAuth) {
        this.callLogAuth = callLogAuth;
    }

    public int getZmAuth() {
        return zmAuth;
    }

    public void setZmAuth(int zmAuth) {
        this.zmAuth = zmAuth;
    }

    public int getSfzAuth() {
        return sfzAuth;
    }

    public void setSfzAuth(int sfzAuth) {
        this.sfzAuth = sfzAuth;
    }

    public int getZmfAuth() {
        return zmfAuth;
    }

    public void setZmfAuth(int zmfAuth) {
        this.zmfAuth = zmfAuth;
    }

    public int getCertificateAuthState() {
        return certificateAuthState;
    }

    public void setCertificateAuthState(int certificateAuthState) {
        this.certificateAuthState = certificateAuthState;
    }

    public int getOtherAuthState() {
        return otherAuthState;
    }

    public void setOtherAuthState(int otherAuthState) {
        this.otherAuthState = otherAuthState;
    }

    public int getIsAddBankCardPaied() {
        return isAddBankCardPaied;
    }

    public void setIsAddBankCardPaied(int isAddBankCardPaied) {
        this.isAddBankCardPaied = isAddBankCardPaied;
    }

    public int getIsBankCardAdded() {
        return isBankCardAdded;
    }

    public void setIsBankCardAdded(int isBankCardAdded) {
        this.isBankCardAdded = isBankCardAdded;
    }

    public int getIsStudent() {
        return isStudent;
    }

    public void setIsStudent(int isStudent) {
        this.isStudent = isStudent;
    }

    public int getEducationFlag() {
        return educationFlag;
    }

    public void setEducationFlag(int educationFlag) {
        this.educationFlag = educationFlag;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getZmf() {
        return zmf;
    }

    public double getLimit() {
        return limit;
    }

    public void setLimit(double limit) {
        this.limit = limit;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public FeeOfPay getFeeOfPay() {
        return feeOfPay;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The name shown in the profile header: the login name, else the phone number.
     */
    public String getDisplayName() {
        // Null and empty loginName both fall back to phone, so with loginName "" the header shows
        // the phone. After SignInFragment's sign-in, loginName equals the phone, so both branches
        // give the same text.
        return loginName != null && loginName.length() > 0 ? loginName : phone;
    }

    /**
     * The fee that each payment channel adds, in yuan.
     */
    public static class FeeOfPay {

        /**
         * Each channel's fee defaults to 0.0 when the reply omits it; nothing in this class adds a
         * fee to an amount.
         */
        private double yjf;

        private double lianlian;

        private double alipay;

        public double getYjf() {
            return yjf;
        }

        public double getLianlian() {
            return lianlian;
        }

        public double getAlipay() {
            return alipay;
        }
    }

}

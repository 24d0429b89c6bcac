package com.welviren.tiaoselr;

// Ids of the views that LoginActivity and FeedbackActivity look up, each the R.id of that name.
public final class ViewIds {
    public static final int agree = R.id.agree;
    public static final int agreeLayout = R.id.agreeLayout;
    public static final int et_account = R.id.et_account;
    public static final int et_password = R.id.et_password;
    public static final int login = R.id.login;
    public static final int passwordOp = R.id.passwordOp;
    public static final int privacyPolicy = R.id.privacyPolicy;
    public static final int submit = R.id.submit;
    public static final int topBar = R.id.topBar;
    public static final int userAgreement = R.id.userAgreement;
}

/* Stand-in for the OtpView library (com.mukesh), which no registry serves: see OtpView. */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}

/*
 * Bundles the parts of one session: a dialog profile, a destination service profile typed by T,
 * and an action response. The type parameter T is used only by the DstServiceProfile field, and
 * all three fields stay null until their setters are called.
 */
package com.altemex.athena.phone.message.bean;

import com.altemex.athena.phone.message.profile.DstServiceProfile;
import com.altemex.athena.phone.message.service.ActionResponse;
import com.altemex.athena.phone.message.sessionlayer.DialogProfile;

/**
 * 描述：session data
 */

public class SessionData<T> {
    private DialogProfile dialog;
    private DstServiceProfile<T> dstService;
    private ActionResponse actionResponse;

    public ActionResponse getActionResponse() {
        return actionResponse;
    }

    public void setActionResponse(ActionResponse actionResponse) {
        this.actionResponse = actionResponse;
    }

    public DialogProfile getDialog() {
        return dialog;
    }

    public void setDialog(DialogProfile dialog) {
        this.dialog = dialog;
    }

    public DstServiceProfile<T> getDstService() {
        return dstService;
    }

    public void setDstService(DstServiceProfile<T> dstService) {
        this.dstService = dstService;
    }

}

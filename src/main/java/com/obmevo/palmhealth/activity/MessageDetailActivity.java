/*
 * Chooses which message detail fragment to host from a type string in the launch parameters.
 * initParams stores the MESSAGE_DETAIL_TYPE value, and getFragment compares it with the four type
 * constants to return a new follow-up, health, monitor or examination fragment. Any other value, a
 * missing one included, yields null, since each equals call is made on the constant and a null
 * type never matches.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;

import com.obmevo.palmhealth.fragment.BaseFragment;
import com.obmevo.palmhealth.fragment.MessageExaminationDetailFragment;
import com.obmevo.palmhealth.fragment.MessageFollowUpDetailFragment;
import com.obmevo.palmhealth.fragment.MessageHealthDetailFragment;
import com.obmevo.palmhealth.fragment.MessageMonitorDetailFragment;

public class MessageDetailActivity extends BaseFragmentActivity {

    /**
     * Key of the type extra; the four strings below are the values getFragment recognises.
     */
    public static String MESSAGE_DETAIL_TYPE = "message_detail_type";
    public static String MESSAGE_DETAIL_EXAMINTION = "message_detail_examination";
    public static String MESSAGE_DETAIL_MONITOR = "message_detail_monitor";
    public static String MESSAGE_DETAIL_FOLLOWUP = "message_detail_followup";
    public static String MESSAGE_DETAIL_HEALTH = "message_detail_health";

    private MessageExaminationDetailFragment examinationFragment;
    private MessageMonitorDetailFragment monitorFragment;
    private MessageFollowUpDetailFragment followupFragment;
    private MessageHealthDetailFragment healthFragment;
    private String type;

    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        type = params.getString(MESSAGE_DETAIL_TYPE);
    }

    @Override
    protected BaseFragment getFragment() {
        return MESSAGE_DETAIL_FOLLOWUP.equals(type) ? new MessageFollowUpDetailFragment() :
                MESSAGE_DETAIL_HEALTH.equals(type) ? new MessageHealthDetailFragment() :
                        MESSAGE_DETAIL_MONITOR.equals(type) ? new MessageMonitorDetailFragment() :
                                MESSAGE_DETAIL_EXAMINTION.equals(type) ? new MessageExaminationDetailFragment() : null;
    }
}

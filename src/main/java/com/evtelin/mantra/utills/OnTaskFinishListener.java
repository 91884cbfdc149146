package com.evtelin.mantra.utills;

import com.evtelin.mantra.model.ServiceResponse;

/**
 * This interface provides a callback for service layer.<br> 
 */

public interface OnTaskFinishListener {
    
    /**
     * This method will be invoked after async task get finished
     * @param response {@link ServiceResponse}
     */
    void onTaskFinish(ServiceResponse response);
}

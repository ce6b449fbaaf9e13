/*
 * Declares callbacks that receive a Fragment or an Intent to open.
 */
package com.fendezo.supervisorapp.callback

import android.content.Intent
import android.support.v4.app.Fragment

interface OnNewComponentCalledListener{
    fun onNewFragmentCalled(fragment: Fragment)
    fun onNewActivityCalled(intent: Intent)
}

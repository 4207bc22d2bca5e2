/*
 * Callback that HttpHelper.ShowReplaceApkDialog invokes when its button is pressed.
 */
package com.evleto.tools;

public interface ILSUpdateApkListener {
    void ReplaceApk();
}

/*
 * Callback carrying a success flag and an untyped result object.
 */
package bkm.cforcat.volumepanel.Interfaces;

public interface CFORCAT_OnCommonProgress {
    public void OnComplete(Boolean status, Object obj);
}

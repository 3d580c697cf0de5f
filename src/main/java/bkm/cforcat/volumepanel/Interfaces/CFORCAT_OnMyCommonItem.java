/*
 * Click callback with two slots; the ad cards use OnMyClick1.
 */
package bkm.cforcat.volumepanel.Interfaces;

public interface CFORCAT_OnMyCommonItem {
    public void OnMyClick1(int pos, Object s);
    public void OnMyClick2(int pos, Object s);
}

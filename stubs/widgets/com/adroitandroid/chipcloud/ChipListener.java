// Stand-in for the ChipCloud library's listener (not served by any reachable registry).
package com.adroitandroid.chipcloud;

public interface ChipListener {

    void chipSelected(int index);

    void chipDeselected(int index);
}

/*
 * Gson holder of user-area entries; datas stays null when the JSON lacks it.
 */
package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

public class ChaynsIDAreaDatas
{
    private ArrayList<ChaynsIDAreaData> datas;

    public ArrayList<ChaynsIDAreaData> getDatas()
    {
        return datas;
    }
}

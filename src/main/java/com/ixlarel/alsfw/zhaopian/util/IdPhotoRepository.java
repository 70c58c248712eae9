package com.ixlarel.alsfw.zhaopian.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModelType;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ID-photo data: background colours, model types, stored specs and the network check.
 */
public final class IdPhotoRepository {
    private IdPhotoRepository() {
    }

    /**
     * Distinct colours (adapters find an item by its value): white, blue, red, dark blue, light
     * blue, grey, sky blue, dark red, navy, light grey.
     */
    public static List<Integer> getBgColors() {
        return new ArrayList<>(Arrays.asList(0xFFFFFFFF, 0xFF438EDB, 0xFFFF0000, 0xFF1A3F8C, 0xFF97D3FE,
                0xFFB4B4B4, 0xFF0191FF, 0xFFB0171F, 0xFF2C3E66, 0xFFE6E6E6));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The five types, in the order of MoreActivity's tabs.
     */
    public static List<IdPhotoModelType> getModelTypes() {
        return new ArrayList<>(Arrays.asList(new IdPhotoModelType(5, "签证"), new IdPhotoModelType(1, "寸照"),
                new IdPhotoModelType(2, "考试"), new IdPhotoModelType(4, "采集"), new IdPhotoModelType(3, "证件")));
    }

    public static List<IdPhotoModel> searchModels(String query) {
        return LitePal.where("title like ?", "%" + query + "%").find(IdPhotoModel.class);
    }
}

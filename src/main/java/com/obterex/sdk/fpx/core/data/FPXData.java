package com.obterex.sdk.fpx.core.data;

import com.obterex.sdk.account.bean.FPXUserData;

import java.util.List;

/**
 * Runtime user, game and product data. The user and game data are never null (empty objects until
 * set), because callers read their fields directly; the product list is null until set.
 */
public class FPXData {
    private static final FPXData sInstance = new FPXData();

    private volatile FPXUserData mUserData = new FPXUserData();
    private volatile FPXGameData mGameData = new FPXGameData();
    private volatile List<FPXProductData> mProductList;

    public static FPXData getInstance() {
        return sInstance;
    }

    public FPXUserData getUserData() {
        return mUserData;
    }

    public void setUserData(FPXUserData userData) {
        mUserData = userData == null ? new FPXUserData() : userData;
    }

    public FPXGameData getGameData() {
        return mGameData;
    }

    public void setGameData(FPXGameData gameData) {
        mGameData = gameData == null ? new FPXGameData() : gameData;
    }

    public List<FPXProductData> getProductList() {
        return mProductList;
    }

    public void setProductList(List<FPXProductData> productList) {
        mProductList = productList;
    }
}

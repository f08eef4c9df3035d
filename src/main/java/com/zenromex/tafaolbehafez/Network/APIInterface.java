/*
 * Declares two Retrofit calls: a GET to is_valid on the base URL returning CheckIP, and an ad-info
 * GET to a caller-supplied URL with headers and a package query.
 */
package com.zenromex.tafaolbehafez.Network;

import com.zenromex.tafaolbehafez.Entities.Ad;
import com.zenromex.tafaolbehafez.Entities.CheckIP;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIInterface {
    @GET("is_valid")
    Call<CheckIP> checkIpValid();

    @GET
    Call<Ad> getAdInfo(@Url String url, @HeaderMap Map<String, String> map, @Query("package") String pkg);
}

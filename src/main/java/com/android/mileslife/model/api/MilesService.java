/*
 * Retrofit service declaring the base address and one GET call that emits a list of strings
 * wrapped in HttpResult as an rx Single.
 */
package com.android.mileslife.model.api;

import com.dortalin.lorvador.droid.base.core.retrofit.usage.subscriber.HttpResult;

import java.util.List;

import retrofit2.http.GET;

import rx.Single;

/**
 * 本app特有的Api
 *
 */

public interface MilesService {

    String BASE_URL = "https://www.rewards-shop.example/";

    @GET("day/history")
    Single<HttpResult<List<String>>> getRecentlyDate();

}

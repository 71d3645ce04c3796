/*
 * Both paths are relative, so Retrofit resolves them against ApiClient's base URL, which must end
 * with a slash.
 */
package api;

import app.lanvitec.LanviTecResponse;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The promotion server's two files: the cross-promotion list and the app-version numbers.
 */
public interface PromoService {
    @GET("lanvitec_list.json")
    Call<LanviTecResponse> getLanviTecList();

    @GET("app_version.json")
    Call<AppVersion> getAppVersion();
}

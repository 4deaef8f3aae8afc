/*
 * Declares the Retrofit endpoints used against the shop backend: wallet balance and transactions,
 * product, category, slider, order, customer, shipping and coupon calls, plus two SMS calls that
 * take a full URL. Paths are relative to the base URL of whichever Retrofit instance builds this
 * interface. Each method returns a Call that the caller executes or enqueues itself. The declared
 * return types name the models the configured converter must produce.
 */
package ir.pribedex.konjed.RestApi;

import com.google.gson.JsonObject;

import ir.pribedex.konjed.Model.Category;
import ir.pribedex.konjed.Model.Coupon;
import ir.pribedex.konjed.Model.Customer;
import ir.pribedex.konjed.Model.Orders;
import ir.pribedex.konjed.Model.Product;
import ir.pribedex.konjed.Model.Shiping;
import ir.pribedex.konjed.Model.Sliders;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {

    /**
     * The id argument is placed into the {id} path segment.
     */
    @GET("wp/v2/current_balance/{id}")
    Call<String> getWalletBalace(@Path("id") String id);


    /**
     * Form-encoded, so amount, type and details travel as form fields rather than JSON.
     */
    @FormUrlEncoded
    @POST("wp/v2/wallet/{id}")
    Call<JsonObject> newTransaction(@Path("id") String userId,
                                    @Field("amount") String amount,
                                    @Field("type") String type,
                                    @Field("details") String details);





    /**
     * Only the first page of up to 100 is requested; the category query is appended to the fixed
     * per_page parameter.
     */
    @GET("wc/v2/products?per_page=100")
    Call<List<Product>> getProduct(@Query("category") String category);

    @GET("wc/v2/products?per_page=100")
    Call<List<Product>> getSearchProduct(@Query("search") String search);

    @GET("acf/v3/options/options")
    Call<Sliders> getSliders();


    @GET("wc/v2/products/categories?orderby=slug&per_page=100")
    Call<List<Category>> getCategory();

    @GET("wc/v2/orders")
    Call<List<Orders>> getOrders(@Query("customer") String customer);

    @POST
    Call<JsonObject> getSmsToken(@Url String url, @Body JsonObject body);

    /**
     * The token goes in the x-sms-ir-secure-token header of this request.
     */
    @POST
    Call<JsonObject> sendSmsVarification(@Url String url, @Body JsonObject body, @Header("x-sms-ir-secure-token") String token);

    @POST("wc/v2/customers")
    Call<Customer> createCustomer(@Body JsonObject body);

    @GET("wc/v2/customers")
    Call<List<Customer>> getCustomer(@Query("email") String email);

    @GET("wc/v2/customers/{id}")
    Call<Customer> getCustomerId(@Path("id") String id);

    @POST("wc/v2/orders")
    Call<JsonObject> submitOrder(@Body JsonObject body);

    /**
     * The note is sent as a query parameter, not in a request body.
     */
    @POST("wc/v2/orders/{id}/notes")
    Call<JsonObject> notes(@Path("id") String id, @Query("note") String note);

    /**
     * Zone 2 is fixed in the path, so no zone can be chosen by the caller.
     */
    @GET("wc/v3/shipping/zones/2/methods")
    Call<List<Shiping>> shippingMethod();

    @GET("wc/v3/coupons")
    Call<List<Coupon>> getCoupons(@Query("code") String coupon);


}

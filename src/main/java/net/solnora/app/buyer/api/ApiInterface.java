/*
 * Declares the Retrofit endpoints the app calls on its backend, and each one returns a
 * Call<QResponse> that the caller executes or enqueues. GET methods put every argument in the URL
 * query string. Methods marked FormUrlEncoded send their Field arguments as an
 * application/x-www-form-urlencoded body, and any Query arguments on them still go into the URL.
 * Paths have no leading slash, so they resolve against the base URL of the Retrofit instance.
 * Every endpoint shares the QResponse envelope, and callers read the payload with getData or
 * getDatas, as an object or as an array.
 */
package net.solnora.app.buyer.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Lists stock rows for one seller, with the id in the URL, e.g. stock/list.php?seller_id=7.
     */
    @GET("stock/list.php")
    Call<QResponse> stockList(@Query("seller_id") String sellerId);

    /**
     * Doubles are form-encoded through their string form, so a price of 2500 is sent as "2500.0"
     * and a quantity of 1.5 as "1.5".
     */
    @FormUrlEncoded
    @POST("stock/add.php")
    Call<QResponse> stockAdd(
            @Field("seller_id") String sellerId,
            @Field("name") String name,
            @Field("price") double price,
            @Field("qty") double qty
    );


    /**
     * Username, version_name and version_code are appended to the URL, and only password goes in
     * the form body. FormUrlEncoded needs at least one Field, and password supplies it.
     */
    @FormUrlEncoded
    @POST("seller/login.php")
    Call<QResponse> sellerLogin(
            @Query("username") String username,
            @Field("password") String password,
            @Query("version_name") String version_name,
            @Query("version_code") int version_code
    );

    /**
     * Month and year are plain strings and are sent exactly as the caller formats them.
     */
    @GET("buyer/group/listdate.php")
    Call<QResponse> buyerGroupListByDate(
            @Query("buyer_id") String buyerId,
            @Query("month") String month,
            @Query("year") String year
    );

    @GET("buyer/group/listf.php")
    Call<QResponse> buyerGroupListF(
            @Query("buyer_id") String buyerId,
            @Query("seller_id") String sellerId
    );

    /**
     * This overload sends group_id along with the group fields. The next overload posts to the
     * same path without that key, so the two requests differ only in whether group_id appears in
     * the body.
     */
    @FormUrlEncoded
    @POST("buyer/group/add.php")
    Call<QResponse> buyerGroupAdd(
            @Field("group_id") String groupId,
            @Field("seller_id") String sellerId,
            @Field("buyer_id") String buyerId,
            @Field("name") String name,
            @Field("note") String note,
            @Field("status") int status
    );

    /**
     * Java tells the two buyerGroupAdd overloads apart by their argument count, five here against
     * six above.
     */
    @FormUrlEncoded
    @POST("buyer/group/add.php")
    Call<QResponse> buyerGroupAdd(
            @Field("seller_id") String sellerId,
            @Field("buyer_id") String buyerId,
            @Field("name") String name,
            @Field("note") String note,
            @Field("status") int status
    );

    @FormUrlEncoded
    @POST("buyer/group/remfeatured.php")
    Call<QResponse> buyerGroupRemFeatured(
            @Field("group_id") String groupId,
            @Field("seller_id") String sellerId,
            @Field("buyer_id") String buyerId
    );

    @FormUrlEncoded
    @POST("buyer/group/rem.php")
    Call<QResponse> buyerGroupRem(
            @Field("group_id") String groupId,
            @Field("seller_id") String sellerId,
            @Field("buyer_id") String buyerId
    );

    /**
     * buyerStatus and buyerStatusOrder post to the same status.php path, and the Order variant
     * adds three contact fields to the same body.
     */
    @FormUrlEncoded
    @POST("buyer/group/status.php")
    Call<QResponse> buyerStatus(
            @Field("group_id") String groupId,
            @Field("seller_id") String sellerId,
            @Field("buyer_id") String buyerId,
            @Field("buyer_note") String buyerNote,
            @Field("status") int status
    );

    @FormUrlEncoded
    @POST("buyer/group/status.php")
    Call<QResponse> buyerStatusOrder(
            @Field("group_id") String groupId,
            @Field("seller_id") String sellerId,
            @Field("buyer_id") String buyerId,
            @Field("buyer_note") String buyerNote,
            @Field("status") int status,
            @Field("contact_name") String contactName,
            @Field("contact_no_hp") String contactNoHp,
            @Field("contact_address") String contactAddress
    );

    /**
     * Every value, including nominal and image, is a String form field, so the caller must turn
     * any image into text before this call.
     */
    @FormUrlEncoded
    @POST("buyer/group/payment.php")
    Call<QResponse> buyerPayment(
            @Field("group_id") String groupId,
            @Field("seller_id") String sellerId,
            @Field("buyer_id") String buyerId,
            @Field("seller_bank") String sellerBank,
            @Field("seller_bank_name") String sellerBankName,
            @Field("seller_bank_no_rek") String sellerBankNoRek,
            @Field("buyer_bank") String buyerBank,
            @Field("buyer_bank_name") String buyerBankName,
            @Field("nominal") String nominal,
            @Field("image") String image
    );

    @GET("buyer/item/list.php")
    Call<QResponse> buyerItemList(
            @Query("group_id") String groupId,
            @Query("buyer_id") String buyerId,
            @Query("seller_id") String sellerId
    );

    /**
     * Carries item_id and stock_id together with the item's name, note, quantity, price and
     * status. qty and price go out in their Double.toString form.
     */
    @FormUrlEncoded
    @POST("buyer/item/add.php")
    Call<QResponse> buyerItemAdd(
            @Field("item_id") String itemId,
            @Field("group_id") String groupId,
            @Field("seller_id") String sellerId,
            @Field("buyer_id") String buyerId,
            @Field("stock_id") String stockId,
            @Field("name") String name,
            @Field("note") String note,
            @Field("qty") double qty,
            @Field("price") double price,
            @Field("status") int status
    );

    @FormUrlEncoded
    @POST("buyer/item/rem.php")
    Call<QResponse> buyerItemRem(
            @Field("item_id") String itemId,
            @Field("group_id") String groupId,
            @Field("seller_id") String sellerId,
            @Field("buyer_id") String buyerId
    );

    @GET("seller/data.php")
    Call<QResponse> sellerData(
            @Query("seller_id") String sellerId
    );

    /**
     * The only endpoint without parameters, so it requests the seller list with no filter.
     */
    @GET("seller/list.php")
    Call<QResponse> sellerList();

    @GET("seller/bank/list.php")
    Call<QResponse> sellerBankList(
            @Query("seller_id") String sellerId
    );

    @GET("buyer/address/list.php")
    Call<QResponse> buyerAddressList(
            @Query("buyer_id") String buyerId
    );
    @FormUrlEncoded
    @POST("buyer/address/add.php")
    Call<QResponse> buyerAddressAdd(
            @Field("buyer_id") String buyerId,
            @Field("name") String name,
            @Field("contact_name") String contactName,
            @Field("contact_no_hp") String contactNoHp,
            @Field("contact_address") String contactAddress
    );

    @FormUrlEncoded
    @POST("buyer/address/update.php")
    Call<QResponse> buyerAddressUpdate(
            @Field("address_id") String addressId,
            @Field("buyer_id") String buyerId,
            @Field("name") String name,
            @Field("contact_name") String contactName,
            @Field("contact_no_hp") String contactNoHp,
            @Field("contact_address") String contactAddress,
            @Field("is_default") int isDefault
    );

    @FormUrlEncoded
    @POST("buyer/address/rem.php")
    Call<QResponse> buyerAddressRem(
            @Field("address_id") String addressId,
            @Field("buyer_id") String buyerId
    );

    /**
     * Splits its parameters like sellerLogin: username and version data go in the URL and password
     * goes in the body, aimed at buyer/login.php.
     */
    @FormUrlEncoded
    @POST("buyer/login.php")
    Call<QResponse> buyerLogin(
            @Query("username") String username,
            @Field("password") String password,
            @Query("version_name") String version_name,
            @Query("version_code") int version_code
    );

    @FormUrlEncoded
    @POST("buyer/account/reg.php")
    Call<QResponse> buyerAccRegister(
            @Field("full_name") String fullName,
            @Field("no_hp") String noHp,
            @Field("email") String email,
            @Field("password") String password
    );

    @FormUrlEncoded
    @POST("buyer/account/cprofile.php")
    Call<QResponse> buyerUpdateProfile(
            @Field("buyer_id") String buyerId,
            @Field("name") String name,
            @Field("email") String email,
            @Field("no_hp") String noHp
    );

    /**
     * Identifies the account by email rather than by buyer id, and sends the current password
     * alongside the new one.
     */
    @FormUrlEncoded
    @POST("buyer/account/cpassword.php")
    Call<QResponse> buyerChangePassword(
            @Field("email") String email,
            @Field("password") String password,
            @Field("new_password") String newPassword
    );

    /**
     * Sends only the email. buyerResetPass below takes the email again, together with a token and
     * the new password.
     */
    @FormUrlEncoded
    @POST("buyer/account/reqtoken.php")
    Call<QResponse> buyerReqToken(
            @Field("email") String email
    );

    @FormUrlEncoded
    @POST("buyer/account/resetpass.php")
    Call<QResponse> buyerResetPass(
            @Field("email") String email,
            @Field("token") String token,
            @Field("password") String password
    );
}

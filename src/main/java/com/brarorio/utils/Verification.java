/*
 * Checks form input strings and shows a short toast naming the first problem found, returning true
 * only when the value passes. Patterns are compiled once into static fields that the methods
 * share. Methods that use a pattern test for an empty string first, so an empty value gets the
 * "required" message rather than the format message. Every method calls length() before anything
 * else, so callers must pass non-null strings.
 */
package com.brarorio.utils;

import android.content.Context;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.common.AppUtils;

import java.util.regex.Pattern;

public class Verification {
    
    static String username = "^[\u4e00-\u9fa5]{2,5}$";
    static Pattern usernamePattern = Pattern.compile(username);
    
    static String nickname = "^[a-z0-9_\u4e00-\u9fa5]+$";
    static Pattern nicknamePattern = Pattern.compile(nickname);
    
    /**
     * Needs a first run of 2 to 20 letters, then zero or more words, each made of one whitespace
     * character and 1 to 20 letters. With CASE_INSENSITIVE, "Ann Lee" matches, while "A" and "Ann
     * Lee" (two spaces) do not.
     */
    static String englishname =  "^[a-z]{2,20}(\\s[a-z]{1,20})*$"; 
    static Pattern enlishnamePattern = Pattern
            .compile(englishname, Pattern.CASE_INSENSITIVE);
    
    /**
     * Accepts an 11-digit mobile number starting with 13, 15, 17 or 18, such as 13000000000. It
     * also accepts a landline number beginning with 0, with an optional hyphen after the area code
     * and an optional hyphen plus 1 to 4 extension digits.
     */
    static String szPhonePattern = "((^(13|15|18|17)[0-9]{9}$)|(^0[1,2]{1}\\d{1}-?\\d{8}$)"
            +"|(^0[3-9]{1}\\d{2}-?\\d{7,8}$)|(^0[1,2]{1}\\d{1}-?\\d{8}-(\\d{1,4})$)"
            +"|(^0[3-9]{1}\\d{2}-?\\d{7,8}-(\\d{1,4})$))";
    static Pattern phonePattern = Pattern.compile(szPhonePattern);
    static String szEmailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)"
            +"|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    static Pattern emailPattern = Pattern.compile(szEmailPattern);
    /**
     * Accepts exactly 15 digits, exactly 18 digits, or 17 digits followed by X or x; only the
     * shape is checked, not any check digit.
     */
    static String idCard = "^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$";
    static Pattern idCardPattern = Pattern.compile(idCard);
    
    
    public static boolean v_IdCard(Context con, String cardNo){
    	boolean b = false;
    	if (cardNo.length() < 1) {
    		AppUtils.toastShort(con, R.string.credtype_hint0);
		}else if (!idCardPattern.matcher(cardNo).matches()) {
    		AppUtils.toastShort(con, R.string.credtype_hint1);
		}else {
			b = true;
		}
    	return b;
    }
    
    
    /**
     * 用户名验证
     * @param con
     * @param userName
     * @return
     */
    public static boolean v_UserName(Context con, String userName){
    	boolean b = false;
    	if (userName.length() < 1) {
    		AppUtils.toastShort(con, R.string.username_notnull);
		}else if (!usernamePattern.matcher(userName).matches()) {
    		AppUtils.toastShort(con, R.string.username_error);
		}else {
			b = true;
		}
    	return b;
    }
    
    /**
     * 昵称验证
     * @param con
     * @param nickname
     * @return
     */
    public static boolean v_NickName(Context con, String nickname){
    	// Starts true and is cleared only for an empty string, so any non-empty nickname passes.
    	boolean b = true;
    	if (nickname.length() < 1) {
    		AppUtils.toastShort(con, R.string.login_nickname_hint);
    		b = false;
		}
    	return b;
    }
    
    /**
     * 验证码验证
     * @param con
     * @param code
     * @return
     */
    public static boolean v_code(Context con, String code){
    	boolean b = false;
    	if (code.length() < 1) {
    		AppUtils.toastShort(con, R.string.login_code_error0);
		}else if (code.length() < 6) {
			AppUtils.toastShort(con, R.string.login_code_error1);
    	}else {
			b = true;
		}
    	return b;
    }
    
    /**
     * 手机号验证
     * @param con
     * @param phone
     * @return
     */
    public static boolean v_PhoneNum(Context con, String phone){
    	boolean b = false;
    	if (phone.length() < 1) {
    		AppUtils.toastShort(con, R.string.login_phonenum_error0);
		}else if (!phonePattern.matcher(phone).matches()) {
			AppUtils.toastShort(con, R.string.login_phonenum_error);
    	}else {
			b = true;
		}
    	return b;
    }
    
    /**
     * 邮箱规则验证
     * @param con
     * @param email
     * @return
     */
    public static boolean v_Email(Context con, String email){
    	boolean b = false;
    	if (email.length() < 1) {
    		AppUtils.toastShort(con, R.string.email_notnull);
		}else if (!emailPattern.matcher(email).matches()) {
			AppUtils.toastShort(con, R.string.email_hint);
    	}else {
			b = true;
		}
    	return b;
    }
    
    public static boolean v_EnglishName(Context con, String englishName) {
    	boolean b = false;
    	if (englishName.length() < 1) {
    		// Empty and malformed names both show the same en_name_hint message.
    		AppUtils.toastShort(con, R.string.en_name_hint);
		}else if (!enlishnamePattern.matcher(englishName).matches()) {
			AppUtils.toastShort(con, R.string.en_name_hint);
    	}else {
			b = true;
		}
    	return b;
    }
    
    
    /**
     * 申请号验证
     * @param con
     * @param userName
     * @return
     */
    public static boolean v_ApplyUserName(Context con, String userName){
    	// Only emptiness is checked, so any non-empty value returns true.
    	boolean b = true;
    	if (userName.length() < 1) {
    		AppUtils.toastShort(con, R.string.v_applyusername);
    		b = false;
		}
    	return b;
    }
    
    
    /**
     * 咨询地点验证
     * @param con
     * @param userName
     * @return
     */
    public static boolean v_Place(Context con, String userName){
    	boolean b = true;
    	if (userName.length() < 1) {
    		AppUtils.toastShort(con, R.string.v_place);
    		b = false;
		}
    	return b;
    }
    
    /**
     * 申请邮箱验证
     * @param con
     * @param email
     * @return
     */
    public static boolean v_ApplyEmail(Context con, String email){
    	boolean b = true;
    	// A blank email returns true without a toast; only a non-empty value must match
    	// emailPattern.
    	if (email.length() >= 1) {
    		if (!emailPattern.matcher(email).matches()) {
    			AppUtils.toastShort(con, R.string.email_hint);
    			b = false;
    		}
		}
    	return b;
    }
    
}

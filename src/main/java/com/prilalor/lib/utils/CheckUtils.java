/*
 * Static checks on user input. Each regex method matches the whole string, so a partial match
 * fails, and a null argument throws. IDCardValidate adds a birth-date parse and a checksum, and it
 * returns an error text instead of a boolean, with an empty string meaning valid.
 */
package com.prilalor.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class CheckUtils {
	private static final int[] ID_CARD_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CARD_CHECK_CODES = "10X98765432";

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isPhoneNumberValid(String phone) {
		return phone.matches("1\\d{10}");
	}

	public static boolean isEmailValid(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 只含数字
	 */
	public static boolean isNumeric1(String str) {
		return str.matches("[0-9]+");
	}

	/**
	 * 只含汉字、字母、数字、_和-
	 */
	public static boolean isValidTagAndAlias(String str) {
		return str.matches("[\\u4E00-\\u9FA50-9a-zA-Z_-]+");
	}

	/**
	 * 取出字符串中的汉字
	 */
	public static String getChineseName(String str) {
		StringBuilder name = new StringBuilder();
		Matcher matcher = Pattern.compile("[\\u4E00-\\u9FA5]+").matcher(str);
		while (matcher.find()) {
			name.append(matcher.group());
		}
		return name.toString();
	}

	/**
	 * 身份证号校验(15位或18位，18位时校验末位校验码)
	 * @return 合法时为""，否则为错误信息
	 */
	public static String IDCardValidate(String idCard) {
		// Accepts 15 digits, or 17 digits followed by a digit or X; a lowercase x passes here and
		// is upper-cased for the checksum.
		if (!idCard.matches("\\d{15}|\\d{17}[0-9Xx]")) {
			return "身份证号码长度应该为15位或18位";
		}
		// In 15-digit numbers the birth date is yymmdd at positions 6-11, taken as 19xx; in
		// 18-digit numbers it is yyyymmdd at 6-13. With lenient parsing off, a date such as
		// 19900230 is refused.
		String birthday = idCard.length() == 15 ? "19" + idCard.substring(6, 12) : idCard.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			format.parse(birthday);
		} catch (ParseException e) {
			return "身份证生日无效";
		}
		if (idCard.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// Weighted sum of the first 17 digits. For 110101199003071233 the sum is 174; 174
				// % 11 = 9, and index 9 of ID_CARD_CHECK_CODES is 3, which matches the last digit.
				sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
			}
			if (Character.toUpperCase(idCard.charAt(17)) != ID_CARD_CHECK_CODES.charAt(sum % 11)) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}
}

/*
 * Helpers that fill one object from another. copy moves same-named properties through reflection,
 * using getters on the source and setters on the target. cartToOrder and goodsToOrder are fixed
 * mappings that fill an OrderInfo from a Cart or from a GoodsDetail.
 */
package com.dorrorio.swd.utils;

import com.dorrorio.swd.bean.Cart;
import com.dorrorio.swd.bean.GoodsDetail;
import com.dorrorio.swd.bean.OrderInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;

public class BeanCopy {

	/**
	 * 同名属性值拷贝
	 * 
	 * @param target
	 * @param source
	 * @throws Exception
	 */
	public static void copy(Object target, Object source) throws Exception {

		// Fields come from the source class, or from its direct superclass if it declares none.
		// Lookups of the target field, getter and setter likewise fall back only one level, to the
		// superclass.
		Class sourceClz = source.getClass();

		Class targetClz = target.getClass();

		Field[] fields = sourceClz.getDeclaredFields();

		if (fields.length == 0) {
			fields = sourceClz.getSuperclass().getDeclaredFields();
		}

		for (int i = 0; i < fields.length; i++) {

			String fieldName = fields[i].getName();

			Field targetField = null;
			try {
				targetField = targetClz.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				// If neither level has the field, NoSuchFieldException propagates out of copy and
				// the remaining fields are not copied.
				targetField = targetClz.getSuperclass().getDeclaredField(fieldName);
			}

			// Types must match exactly, so for example int against Integer aborts the copy with an
			// exception, and fields copied before it stay copied.
			if (fields[i].getType() != targetField.getType()) {
				throw new Exception("同名属性类型不匹配！");
			}

			// Builds bean accessor names by upper-casing the first letter, so a field named price
			// gives getPrice and setPrice.
			String getMethod = "get" + fieldName.substring(0, 1).toUpperCase()
					+ fieldName.substring(1);
			String setMethod = "set" + fieldName.substring(0, 1).toUpperCase()
					+ fieldName.substring(1);

			try {
				Method getter = null;
				Method setter = null;

				try {
					getter = sourceClz.getDeclaredMethod(getMethod);
				} catch (NoSuchMethodException e) {
					getter = sourceClz.getSuperclass().getDeclaredMethod(
							getMethod);
				}

				try {

					setter = targetClz.getDeclaredMethod(setMethod,
							fields[i].getType());

				} catch (NoSuchMethodException e) {
					setter = targetClz.getSuperclass().getDeclaredMethod(
							setMethod, fields[i].getType());
				}

				// Any reflection failure for one field is printed, and the loop continues with the
				// next field.
				setter.invoke(target, getter.invoke(source));
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

	}

	public static OrderInfo cartToOrder(Cart cart, OrderInfo order) {
		order.setPrice(cart.getBackCommodityVo().getPrice());
		order.setAmont(cart.getAmont());
		order.setStoreNo(cart.getStoreNo());
		order.setCommodityConstant(cart.getBackCommodityVo()
				.getCommodityConstant());
		order.setStoreName(cart.getStoreName());
		// Only the first picture is used, and an empty picture list throws
		// IndexOutOfBoundsException.
		order.setPicture(cart.getBackCommodityVo().getPictures().get(0));
		order.setTotalPrice(cart.getTotalPrice());
		// The numeric trolley id is stored as a string.
		order.setTrolleyId(String.valueOf(cart.getTrolleyId()));
		order.setMonicker(cart.getBackCommodityVo().getCommodityInfoPo()
				.getCommodityName());
		order.setCommodityNo(cart.getCommodityNo());
		return order;

	}

	public static OrderInfo goodsToOrder(GoodsDetail goods, OrderInfo order) {
		order.setPrice(goods.getPrice());
		order.setPicture(goods.getPictures().get(0));
		order.setCommodityConstant(goods.getCommodityConstant());
		order.setCommodityNo(goods.getCommodityInfoPo().getCommodityNo());
		// The total is the unit price times the amount already on the order, so setAmont must be
		// called before this method. For example, 12.50 times 3 gives 37.50.
		order.setTotalPrice(goods.getPrice().multiply(new BigDecimal(order.getAmont())));
		order.setMonicker(goods.getGenusName());
		return order;
	}
}

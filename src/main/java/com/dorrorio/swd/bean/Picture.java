/*
 * A Serializable type with no fields or methods, so its instances carry no data.
 */
package com.dorrorio.swd.bean;

import java.io.Serializable;

public class Picture implements Serializable{

}

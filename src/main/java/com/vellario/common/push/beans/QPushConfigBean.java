/*
 * Reply type for the configuration request; it declares no fields.
 */
package com.vellario.common.push.beans;

public class QPushConfigBean {

}

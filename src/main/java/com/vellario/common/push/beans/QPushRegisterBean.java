/*
 * Reply type for registration and push type updates; it declares no fields.
 */
package com.vellario.common.push.beans;

public class QPushRegisterBean {

}

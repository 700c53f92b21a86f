package com.lanvalio.hongjie.bean;

/**
 * The data of a successful registerUser answer. The callers only pass it on, so it reads no field.
 */
public class RegisterBean {
}

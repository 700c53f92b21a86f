package com.lanvalio.hongjie.bean;

/**
 * The data of a checkCode answer. The callers only look at the answer's code, so it reads no field.
 */
public class CheckCodeBean {
}

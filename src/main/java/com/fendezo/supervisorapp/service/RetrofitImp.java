/*
 * Declares an empty public class with no fields or methods.
 */
package com.fendezo.supervisorapp.service;

public class RetrofitImp {

}

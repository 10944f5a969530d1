/*
 * Stand-in for the ad service's request, which no registry here serves. It asks for nothing.
 */
package com.google.ads;

/**
 * Empty here; the library's request has methods such as addKeyword.
 */
public class AdRequest {
}

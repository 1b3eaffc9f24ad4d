// Stand-in for the Umeng share service's RequestType.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}

package com.tordetec.mobileums.integrate.liveviewer;

/* 이벤트 로그 데이터 구조체 */
class EventLogInfo {
	/**
	 * Package-private fields with no accessors; code in this package reads and writes them
	 * directly.
	 */
	int t;
	int category;
	int type;
	byte[] data;
	int filler1;
	int filler2;
}

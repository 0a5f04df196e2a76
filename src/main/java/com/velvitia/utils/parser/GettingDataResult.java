package com.velvitia.utils.parser;

/**
 * Answer of GettingData_Caching, on the main thread. resultFlag is false when the request failed;
 * data is then null.
 */
public interface GettingDataResult {

    void getData(int requestCode, boolean resultFlag, String data);
}

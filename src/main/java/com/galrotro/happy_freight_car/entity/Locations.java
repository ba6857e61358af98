package com.galrotro.happy_freight_car.entity;

import java.io.Serializable;

/**
 * 司机的位置（truckpadroneDesc 的 locations），未读取任何字段。
 */
public class Locations implements Serializable {
}

/*
 * Stand-in for Baidu Map's Overlay: something put on the map.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}

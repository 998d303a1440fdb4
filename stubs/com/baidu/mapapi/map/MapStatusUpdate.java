// Stand-in for the Baidu map camera update (the stand-in map has no camera).
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}

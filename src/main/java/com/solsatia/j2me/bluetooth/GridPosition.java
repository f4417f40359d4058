package com.solsatia.j2me.bluetooth;

//位置坐标类
public final class GridPosition {
    /**
     * These are plain mutable fields, so one instance can be moved in place rather than replaced.
     */
    int x;  //x 坐标
    int y;  //y 坐标

    //构造函数，用于创建一个新的位置对象
    public GridPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

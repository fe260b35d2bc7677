package com.lanvaro.v900.ui.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One component row: type 1 wheel, 2 pedals, 3 lever, with the key codes of its left (list1) and
 * right (list2) columns.
 */
public class ComponentItem {
    private int type;
    private List<Integer> list1 = new ArrayList<>();
    private List<Integer> list2 = new ArrayList<>();

    public ComponentItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public List<Integer> getList1() {
        return list1;
    }

    public List<Integer> getList2() {
        return list2;
    }
}

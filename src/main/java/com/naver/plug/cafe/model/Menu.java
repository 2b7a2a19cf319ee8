package com.naver.plug.cafe.model;

/**
 * A board menu of the cafe; menuId 0 stands for all menus.
 */
public class Menu {
    public int menuId;
    public String menuName;

    public Menu(int menuId, String menuName) {
        this.menuId = menuId;
        this.menuName = menuName;
    }
}

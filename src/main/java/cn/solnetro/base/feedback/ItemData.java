package cn.solnetro.base.feedback;

/**
 * One feedback reason in the list: its name and whether it is checked.
 */
public class ItemData {

    private String name;
    private boolean check;

    public ItemData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

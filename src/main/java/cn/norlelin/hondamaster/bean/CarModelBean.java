package cn.norlelin.hondamaster.bean;

/**
 * A car model choice: the stored value and the label an ArrayAdapter shows through toString().
 */
public class CarModelBean {
    private final String value;
    private final String label;

    /**
     * Both fields are fixed at construction.
     */
    public CarModelBean(String value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}

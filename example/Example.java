/*
 * Parses one JSON string twice, first as an Order taken from under the "body" key and then as the
 * list of Line objects under "body" and then "lines", printing both, and finally writes the Order
 * back out with JsonUtil.toJson. Each class's orderKeys give the key path, and the parser flag
 * gives the shape to walk, FLAG_OBJ for one object and FLAG_OBJ_ARRAY for an object and then an
 * array, one flag level per key.
 */
import com.zalritra.appframework.core.lib.json.ISubBean;
import com.zalritra.appframework.core.lib.json.JsonParser;
import com.zalritra.appframework.core.lib.json.JsonUtil;
import com.zalritra.appframework.core.lib.json.PropertyField;
import com.zalritra.appframework.core.lib.json.PropertyObject;
import com.zalritra.appframework.core.lib.json.Token;

import java.util.List;

/** Reads a bean and a list out of JSON, then writes the bean back. */
public class Example {

    @PropertyObject(orderKeys = {"body"})
    public static class Order {
        @PropertyField(name = "order_num")
        public String orderNo;
        @PropertyField(name = "amount", token = Token.DOUBLE)
        public double amount;
        // nestedClass names the bean type for each element, which the List's erased generic type
        // cannot supply at runtime.
        @PropertyField(name = "lines", nestedClass = Line.class)
        public List<Line> lines;
    }

    @PropertyObject(orderKeys = {"body", "lines"})
    public static class Line implements ISubBean {
        @PropertyField(name = "sku")
        public String sku;
        @PropertyField(name = "qty", token = Token.INT)
        public int qty;
    }

    public static void main(String[] args) {
        String json = "{\"body\":{\"order_num\":\"A-17\",\"amount\":12.5,"
                + "\"lines\":[{\"sku\":\"pen\",\"qty\":2},{\"sku\":\"ink\",\"qty\":1}]}}";

        Order order = new JsonParser(JsonParser.FLAG_OBJ, json).parse(Order.class);
        System.out.println("order " + order.orderNo + ", amount " + order.amount + ", lines " + order.lines.size());

        List<Line> lines = new JsonParser(JsonParser.FLAG_OBJ_ARRAY, json).parseList(Line.class);
        for (Line line : lines) System.out.println("line " + line.sku + " x" + line.qty);

        System.out.println(JsonUtil.toJson(order));
    }
}

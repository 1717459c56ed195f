/*
 * Holds a book record; ReadActivity.startActivity reads its id and title into the launch intent.
 */
package book.bean;

import java.io.Serializable;

public class Recommend {

    /** 一本书：书籍 id、书名、作者，isFromSD 表示本地文件 */
    public static class RecommendBooks implements Serializable {
        public String _id;
        public String title;
        public String author;
        public boolean isFromSD;
    }
}

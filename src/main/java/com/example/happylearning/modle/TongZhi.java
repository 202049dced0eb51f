/*
 * Response holding a message, returnCode and a list of Inform records, each a bean of string and
 * int fields reached only through getters and setters.
 */
package com.example.happylearning.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 通知实体类
 */
public class TongZhi implements Serializable{
    public String message;
    public int returnCode;
    public List<Inform> datas;

    /**
     * Inform is a non-static inner class, so creating one needs an enclosing TongZhi, as in new
     * TongZhi().new Inform(), and each instance keeps a hidden reference to it; Java-serializing
     * an Inform therefore also writes that TongZhi and its whole datas list.
     */
    public class Inform implements Serializable{

        private String teachername; // 教师姓名
        private int id;
        /**
         * c_id and t_id are strings while id and ts_id are ints, so compare each id with a value
         * of matching type.
         */
        private String c_id;
        private String title; // 标题
        private String centent; // 内容
        private String ctime; // 时间
        private String t_id;
        private int position;
        private int ts_id;
        private int zt;
        private int leibie;

        public String getTeachername() {
            return teachername;
        }
        public void setTeachername(String teachername) {
            this.teachername = teachername;
        }
        public int getId() {
            return id;
        }
        public void setId(int id) {
            this.id = id;
        }
        public String getC_id() {
            return c_id;
        }
        public void setC_id(String c_id) {
            this.c_id = c_id;
        }
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getCentent() {
            return centent;
        }
        public void setCentent(String centent) {
            this.centent = centent;
        }
        public String getCtime() {
            return ctime;
        }
        public void setCtime(String ctime) {
            this.ctime = ctime;
        }
        public String getT_id() {
            return t_id;
        }
        public void setT_id(String t_id) {
            this.t_id = t_id;
        }
        public int getPosition() {
            return position;
        }
        public void setPosition(int position) {
            this.position = position;
        }
        public int getTs_id() {
            return ts_id;
        }
        public void setTs_id(int ts_id) {
            this.ts_id = ts_id;
        }
        public int getZt() {
            return zt;
        }
        public void setZt(int zt) {
            this.zt = zt;
        }
        public int getLeibie() {
            return leibie;
        }
        public void setLeibie(int leibie) {
            this.leibie = leibie;
        }
        /**
         * Leaves every string field null and every int field 0.
         */
        public Inform() {
            super();
        }
        /**
         * Fills every field except teachername, which stays null until setTeachername is called.
         */
        public Inform(int id, String c_id, String title, String centent,
                      String ctime, String t_id, int position, int ts_id, int zt,
                      int leibie) {
            super();
            this.id = id;
            this.c_id = c_id;
            this.title = title;
            this.centent = centent;
            this.ctime = ctime;
            this.t_id = t_id;
            this.position = position;
            this.ts_id = ts_id;
            this.zt = zt;
            this.leibie = leibie;
        }
    }
}

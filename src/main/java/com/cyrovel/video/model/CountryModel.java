/*
 * Plain data holder: the nested ContentBeanX carries one entry's id, name, content, list string
 * and two flags, all filled through setters.
 */
package com.cyrovel.video.model;

/**
 * 线路列表（xianlu.txt）中的国家
 */
public class CountryModel {

    /**
     * Every field starts at its Java default except netType; enabled therefore reads false until
     * setEnabled(true) is called.
     */
    public static class ContentBeanX {
        private String id;
        private String name;
        private String content;
        private String list;
        private boolean enabled;
        private boolean isSelector;
        /**
         * Starts at -1 until setNetType stores a value, so a bean never given a type reads -1
         * rather than 0.
         */
        private float netType = -1;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getList() {
            return list;
        }

        public void setList(String list) {
            this.list = list;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Only a setter exists for isSelector; nothing in this class reads it back.
         */
        public void setIsSelector(boolean isSelector) {
            this.isSelector = isSelector;
        }

        public float getNetType() {
            return netType;
        }

        public void setNetType(float netType) {
            this.netType = netType;
        }
    }
}

/*
 * Gson target for the task centre answer. Under data it nests two lists: sign_list holds one entry
 * per sign-in day and tasks holds one entry per task. The field names follow the JSON keys, so
 * renaming a field breaks the mapping.
 */
package com.dalteren.airepair.beans;

import java.util.List;

/**
 * Task centre: header texts, coins, the seven sign-in days and the tasks.
 */
public class TaskCenterBean extends TipsBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String memo;
        private int score;
        private List<SignListBean> sign_list;
        private List<TasksBean> tasks;

        public String getTitle() {
            return title;
        }

        public String getMemo() {
            return memo;
        }

        public int getScore() {
            return score;
        }

        public List<SignListBean> getSign_list() {
            return sign_list;
        }

        public List<TasksBean> getTasks() {
            return tasks;
        }

        /**
         * status and check_status are separate flags, so a day can be today without being signed
         * yet (check_status 1, status 0).
         */
        public static class SignListBean {
            /** coins of that day */
            private int num;
            /** 1 = signed */
            private int status;
            /** 1 = today */
            private int check_status;

            public int getNum() {
                return num;
            }

            public int getStatus() {
                return status;
            }

            public int getCheck_status() {
                return check_status;
            }
        }

        public static class TasksBean {
            /** 1 = reward claimed */
            private int status;

            public int getStatus() {
                return status;
            }
        }
    }
}

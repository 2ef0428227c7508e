/*
 * Holds a recording list reply: a count plus a list of entries, each made of a file name and a
 * file length, both kept as strings. The count is stored apart from the list and is not checked
 * against its size.
 */
package com.smarthome.ipcsheep.control;

import java.util.List;

public class IPCVideoList {

    private int _count;
    private List<list> _list;

    public int getCount() {

        return _count;
    }
    public void setCount(int count) {
        _count = count;
    }

    public List<list> getList() {

        return _list;
    }
    public void setList(List<IPCVideoList.list> list) {
        _list = list;
    }

    @Override
    public String toString() {

        // With _count 3 and a list of 2 entries, two entries are printed; with a null list, only
        // the count is printed.
        String entries = "";
        // Walks _count entries, but no further than the list holds.
        int shown = _list == null ? 0 : Math.min(_count, _list.size());
        int i;
        for(i=0;i<shown ;){
            entries = entries + ";filename='" + _list.get(i)._filename;
            entries = entries + ",filelength='" + _list.get(i)._filelength;
            i++;
        }
        return "IPCVideoList{" +
                "_count='" + _count +
                entries +  "}";
    }


    /**
     * One entry of the list; GlobalConfigure keeps a single shared instance of it.
     */
    public static class list {
        @Override
        public String toString() {
            return "List{" +
                    "_filename='" + _filename + '\'' +
                    ", _filelenth='" + _filelength + '\'' +
                    '}';
        }
        private String _filename;

        public String getfilename() {
            return _filename;
        }

        public void setfilename(String filename) {
            _filename = filename;
        }

        private String _filelength;

        public String getfilelength() {
            return _filelength;
        }

        public void setfilelength(String filelength) {
            _filelength = filelength;
        }


    }
}

package com.smarthome.ipcsheep.control;

import java.util.List;

/**
 * A count plus a list of file entries, both set separately, so nothing ties _count to the list
 * size.
 */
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

        // Returns the stored list itself, so callers share it with this object.
        return _list;
    }
    public void setList(List<IPCVideoList.list> list) {
        _list = list;
    }

    @Override
    public String toString() {

        String _list1_str = "";
        // Walks _count entries, but no further than the list holds.
        int _count_int = _list == null ? 0 : Math.min(_count, _list.size());
        int _count_int1;
        for(_count_int1=0;_count_int1<_count_int ;){
            _list1_str = _list1_str + ";filename='" + _list.get(_count_int1)._filename;
            _list1_str = _list1_str + ",filelength='" + _list.get(_count_int1)._filelength;
            _count_int1++;
        }
        return "IPCVideoList{" +
                "_count='" + _count +
                _list1_str +  "}";
    }


    /**
     * One file entry; both the name and the length are kept as strings.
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

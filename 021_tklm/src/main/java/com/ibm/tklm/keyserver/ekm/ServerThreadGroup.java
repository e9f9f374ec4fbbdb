/*
 * Thread group whose uncaught-exception handler logs any throwable escaping a member thread
 * through the key server manager that owns the connection manager. The log text frames the
 * thread's description between two decoded message strings. The static block rebuilds those
 * strings once, so the handler only reads them by index.
 */
package com.ibm.tklm.keyserver.ekm;

class ServerThreadGroup extends ThreadGroup
{
    final ConnectionManager owner;

    private static final String[] messages;
    static
    {
        // Decodes the packed string table; every chunk after the first is preceded by its length
        String[] _tmp_table_ = new String[2];
        String _s_ = "";
        int _appendIndex_ = 0;
        int _l_ = _s_.length();
        int _increment_ = 17;
        int i = -1;
        while (true)
        {
            i++;
            // Each character of the chunk is XORed with 0x62 combined with a mask chosen by its
            // index modulo 7, so the mask pattern repeats every seven characters.
            char[] _result_ = _s_.substring(i, (i + _increment_)).toCharArray();
            for (int _charIdx_ = 0; _charIdx_ < _result_.length; _charIdx_++)
            {
                _result_[_charIdx_] =
                    (char) (_result_[_charIdx_]
                            ^ (0x62 ^ (((_charIdx_ % 7) == 0)
                                        ? 0x72
                                        : ((_charIdx_ % 7) == 1)
                                          ? 0x0F
                                          : ((_charIdx_ % 7) == 2)
                                            ? 0x4A
                                            : ((_charIdx_ % 7) == 3)
                                              ? 0x1E
                                              : ((_charIdx_ % 7) == 4)
                                                ? 0x76
                                                : ((_charIdx_ % 7) == 5)
                                                  ? 0x21
                                                  : 0x19)));
            }
            _tmp_table_[_appendIndex_++] = new String(_result_).intern();
            // i now points at the next chunk's length character; the loop's i++ skips it before
            // the next substring is taken.
            if ((i += _increment_) >= _l_)
            {
                break;
            }
            _increment_ = (int) _s_.charAt(i);
        }

        messages = _tmp_table_;
    }

    public ServerThreadGroup(ConnectionManager owner, String name) {
        super(name);
        this.owner = owner;
    }

    /**
     * Overrides the ThreadGroup default, so the throwable goes to the manager's log instead of
     * being printed by the default handler; the failing thread still ends.
     */
    public void uncaughtException(Thread thread, Throwable tr) {
        KeyServerManager man = ConnectionManager.ownerOf(owner);

        // The text is messages[0], then thread.toString(), which gives the thread's name, priority
        // and group, then messages[1].
        man.logThrowable(tr, (ServerThreadGroup.messages[0] + thread.toString()) + ServerThreadGroup.messages[1]);
    }
}

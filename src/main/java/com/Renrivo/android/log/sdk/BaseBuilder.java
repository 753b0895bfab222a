package com.Renrivo.android.log.sdk;

/**
 * One log entry: its level, a duration in milliseconds and the tapp it concerns.
 */
public class BaseBuilder<T>
{
    private final Class<T> m_type;
    private final LogLevel m_level;
    private final long m_duration;
    private final int m_tappId;

    public BaseBuilder(Class<T> _type, LogLevel _level, long _duration, int _tappId)
    {
        m_type = _type;
        m_level = _level;
        m_duration = _duration;
        m_tappId = _tappId;
    }

    @Override
    public String toString()
    {
        // E.g. "INFORMATION Foo tappId=5 duration=120ms". Only the simple class name is used.
        return m_level + " " + m_type.getSimpleName() + " tappId=" + m_tappId + " duration=" + m_duration + "ms";
    }
}

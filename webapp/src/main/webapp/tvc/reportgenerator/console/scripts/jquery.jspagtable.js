/* Placeholder: the job consoles draw their table with tvcConsoleCommon.js */

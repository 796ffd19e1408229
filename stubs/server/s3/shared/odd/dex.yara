rule stand_in_dex { condition: false }

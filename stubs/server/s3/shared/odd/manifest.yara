rule stand_in_manifest { condition: false }
